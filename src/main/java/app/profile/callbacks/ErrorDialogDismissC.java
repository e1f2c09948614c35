package app.profile.callbacks;

public class ErrorDialogDismissC implements e.r.a.c_2.a_2 {

    public ErrorDialogDismissC(ProfileResponseHandler profileResponseHandler) {

    }

    /**
     * Ignores buttonId and the unused constructor argument; any press calls a() on the cast
     * dialog.
     */
    @Override
    public void a(e.r.a.f.a_2 dialog, int buttonId) {
        ((e.r.a.c_2) dialog).a();
    }
}
