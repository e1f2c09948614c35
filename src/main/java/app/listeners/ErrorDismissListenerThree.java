package app.listeners;

import e.r.a.c_2;

/**
 * Cancel button of the decryption-error dialog in MemberUpdateResponseListener.
 */
public class ErrorDismissListenerThree implements c_2.a_2 {

    public ErrorDismissListenerThree(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void a(e.r.a.f.a_2 dialog, int buttonType) {
        ((c_2) dialog).a();
    }}
