package app.core;

public class ActionHandler implements e.r.a.c_2.a_2 {
    public ActionHandler(ApiRequest2.ApiTaskListener apiTaskListener) {
    }

    @Override
    public void a(e.r.a.f.a_2 dialogHandle, int code) {
        e.r.a.c_2 dialog = (e.r.a.c_2) dialogHandle;
        dialog.a();
    }
}
