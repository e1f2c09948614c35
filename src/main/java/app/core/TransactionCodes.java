/*
 * Integer status codes compared with server responses. Only a few literals are defined: 0 through
 * 10, 12 through 16, and -10, -11, -12 and -14. Every other constant is an alias, often through
 * long chains, so many names share a value. Each alias refers only to constants declared above it,
 * because static initialisers run in textual order.
 */
package app.core;

public class TransactionCodes {
    public static final Integer SUCCESS = 1;
    public static final Integer FAILURE = 2;
    public static final Integer SERVICE_NOT_ACTIVE = 3;
    public static final Integer REQUEST_SUBMITTED = 4;
    public static final Integer CODE_e = 5;
    public static final Integer CODE_f = SUCCESS;
    public static final Integer INVALID_AMOUNT = 6;
    public static final Integer TRY_LATER = 7;
    public static final Integer CIRCLE_NOT_ACTIVE = 8;
    public static final Integer OPERATOR_NOT_ACTIVE = 12;
    public static final Integer SYSTEM_ERROR = 13;
    public static final Integer SYSTEM_DOWN = 14;
    public static final Integer SERVICE_DOWN = 15;
    public static final Integer SERVICE_PROVIDER_DOWN = 16;

    public static final Integer CODE_o = FAILURE;
    public static final Integer ACCOUNT_INACTIVE = 0;
    public static final Integer CODE_q = CODE_f;

    public static final Integer CODE_r = ACCOUNT_INACTIVE;
    /**
     * Shares 3 with SERVICE_NOT_ACTIVE. INVALID_PINCODE, FUND_REQUEST_EXISTS, INCORRECT_DETAILS
     * and UNKNOWN_STATUS also resolve to this value, so a response of 3 cannot tell these names
     * apart.
     */
    public static final Integer INVALID_PASSWORD = SERVICE_NOT_ACTIVE;

    public static final Integer MOBILE_ALREADY_EXISTS = CODE_o;
    public static final Integer MOBILE_AVAILABLE = CODE_q;
    public static final Integer REGISTRATION_SUCCESSFUL = MOBILE_AVAILABLE;
    public static final Integer REGISTRATION_FAILED = MOBILE_ALREADY_EXISTS;
    public static final Integer REGISTERED = REGISTRATION_SUCCESSFUL;
    public static final Integer CODE_y = REGISTRATION_FAILED;
    public static final Integer INVALID_PINCODE = INVALID_PASSWORD;
    /**
     * TRANSFER_SUCCESS resolves through REGISTERED, REGISTRATION_SUCCESSFUL, MOBILE_AVAILABLE,
     * CODE_q and CODE_f to SUCCESS, giving 1.
     */
    public static final Integer TRANSFER_SUCCESS = REGISTERED;

    public static final Integer FUND_REQUEST_SENT = TRANSFER_SUCCESS;
    public static final Integer FUND_REQUEST_NOT_SENT = CODE_y;
    public static final Integer FUND_REQUEST_EXISTS = INVALID_PINCODE;
    public static final Integer MOBILE_NOT_FOUND = REQUEST_SUBMITTED;
    public static final Integer CODE_F = FUND_REQUEST_NOT_SENT;
    public static final Integer CODE_G = FUND_REQUEST_EXISTS;
    public static final Integer CODE_H = FUND_REQUEST_SENT;
    /**
     * TRANSFER_FAILED resolves through CODE_F, FUND_REQUEST_NOT_SENT, CODE_y, REGISTRATION_FAILED,
     * MOBILE_ALREADY_EXISTS and CODE_o to FAILURE, giving 2.
     */
    public static final Integer TRANSFER_FAILED = CODE_F;
    public static final Integer TRANSACTION_APPROVED = CODE_H;
    public static final Integer CODE_K = TRANSFER_FAILED;
    public static final Integer CODE_L = CODE_K;
    public static final Integer CODE_M = TRANSACTION_APPROVED;
    /**
     * Resolves through CODE_r to ACCOUNT_INACTIVE, giving 0.
     */
    public static final Integer RECORD_NOT_FOUND = CODE_r;
    public static final Integer INCORRECT_DETAILS = CODE_G;
    public static final Integer CODE_P = CODE_M;

    public static final Integer CODE_Q = CODE_L;

    public static final Integer CODE_R = 10;
    public static final Integer CODE_S = 9;
    public static final Integer CODE_T = -10;
    public static final Integer CODE_U = -11;
    public static final Integer CODE_V = -12;

    /**
     * Each chain from CODE_W to CODE_u0 ends at 1, 2 or 3. Names fed from CODE_P resolve to 1,
     * names fed from CODE_Q to 2, and names fed from INCORRECT_DETAILS to 3. For example, CODE_c0
     * is 3 and CODE_u0 is 2.
     */
    public static final Integer CODE_W = CODE_P;
    public static final Integer CODE_X = CODE_W;
    public static final Integer CODE_Y = CODE_X;
    public static final Integer CODE_Z = CODE_Q;
    public static final Integer CODE_a0 = CODE_Y;
    public static final Integer CODE_b0 = CODE_Z;
    public static final Integer CODE_c0 = INCORRECT_DETAILS;
    public static final Integer CODE_d0 = CODE_a0;
    public static final Integer CODE_e0 = CODE_b0;
    public static final Integer CODE_f0 = CODE_c0;
    public static final Integer CODE_g0 = CODE_d0;
    public static final Integer CODE_h0 = CODE_e0;
    public static final Integer CODE_i0 = CODE_f0;
    public static final Integer CODE_j0 = CODE_g0;
    public static final Integer CODE_k0 = CODE_h0;
    public static final Integer CODE_l0 = CODE_j0;
    public static final Integer CODE_m0 = CODE_k0;
    public static final Integer CODE_n0 = CODE_l0;
    public static final Integer CODE_o0 = CODE_m0;
    public static final Integer CODE_p0 = CODE_n0;
    public static final Integer CODE_q0 = CODE_o0;
    public static final Integer CODE_r0 = CODE_p0;
    public static final Integer CODE_s0 = CODE_q0;
    public static final Integer CODE_t0 = CODE_r0;
    public static final Integer CODE_u0 = CODE_s0;

    public static final Integer CODE_v0 = CODE_i0;
    /**
     * Resolves through CODE_v0, CODE_i0, CODE_f0 and CODE_c0 to INCORRECT_DETAILS, giving 3.
     */
    public static final Integer UNKNOWN_STATUS = CODE_v0;
    /**
     * CHARGES_NOT_FOUND is 4 through MOBILE_NOT_FOUND and REQUEST_SUBMITTED; LOW_BALANCE below is
     * 5 through CODE_e.
     */
    public static final Integer CHARGES_NOT_FOUND = MOBILE_NOT_FOUND;
    public static final Integer LOW_BALANCE = CODE_e;

    public static final Integer CODE_z0 = UNKNOWN_STATUS;
    public static final Integer CODE_A0 = CHARGES_NOT_FOUND;
    public static final Integer CODE_B0 = LOW_BALANCE;
    public static final Integer CODE_C0 = INVALID_AMOUNT;
    public static final Integer CODE_D0 = -14;

    /**
     * These action and transaction names take the remaining literals: 10, 9, -10, -11, -12 and -14
     * in order.
     */
    public static final Integer TRANSACTION_INVALID_REQUEST = CODE_R;
    public static final Integer TRANSACTION_SOMETHING_WENT_WRONG = CODE_S;
    public static final Integer ACTION_FOR_FORCE_LOGOUT = CODE_T;
    public static final Integer TRANSACTION_UNAUTHORIZED = CODE_U;
    public static final Integer ACTION_FOR_DEACTIVATED_ACCOUNT = CODE_V;
    public static final Integer TRANSACTION_RAZOR_RSA_ERROR = CODE_D0;
}
