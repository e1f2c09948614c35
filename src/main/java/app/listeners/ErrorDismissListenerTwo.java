package app.listeners;

import e.r.a.c_2;

/**
 * OK button of the error-array dialog in MemberUpdateResponseListener.
 */
public class ErrorDismissListenerTwo implements c_2.a_2 {

    public ErrorDismissListenerTwo(MemberUpdateResponseListener responseListener) {
    }

    @Override
    public void a(e.r.a.f.a_2 dialog, int buttonType) {
        ((c_2) dialog).a();
    }}
