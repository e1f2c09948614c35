package app.listeners;

import e.r.a.c_2;

/**
 * Cancel button of the error-array dialog in MemberUpdateResponseListener.
 */
public class ErrorDismissListenerOne implements c_2.a_2 {

    public ErrorDismissListenerOne(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void a(e.r.a.f.a_2 dialog, int buttonType) {
        ((c_2) dialog).a();
    }}
