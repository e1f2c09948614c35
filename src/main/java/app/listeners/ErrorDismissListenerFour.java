package app.listeners;

import e.r.a.c_2;

/**
 * OK button of the decryption-error dialog in MemberUpdateResponseListener.
 */
public class ErrorDismissListenerFour implements c_2.a_2 {

    public ErrorDismissListenerFour(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void a(e.r.a.f.a_2 dialog, int buttonType) {
        ((c_2) dialog).a();
    }}
