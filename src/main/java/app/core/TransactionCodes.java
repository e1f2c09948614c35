package app.core;

public class TransactionCodes {
    public static final Integer CODE_a = 1;
    public static final Integer CODE_b = 2;
    public static final Integer CODE_c = 3;
    public static final Integer CODE_d = 4;
    public static final Integer CODE_e = 5;
    public static final Integer CODE_f = CODE_a;
    public static final Integer CODE_g = 6;
    public static final Integer CODE_h = 7;
    public static final Integer CODE_i = 8;
    public static final Integer CODE_j = 12;
    public static final Integer CODE_k = 13;
    public static final Integer CODE_l = 14;
    public static final Integer CODE_m = 15;
    public static final Integer CODE_n = 16;

    public static final Integer CODE_o = CODE_b;
    public static final Integer CODE_p = 0;
    public static final Integer CODE_q = CODE_f;

    public static final Integer CODE_r = CODE_p;
    public static final Integer CODE_s = CODE_c;

    public static final Integer CODE_t = CODE_o;
    public static final Integer CODE_u = CODE_q;
    public static final Integer CODE_v = CODE_u;
    public static final Integer CODE_w = CODE_t;
    public static final Integer CODE_x = CODE_v;
    public static final Integer CODE_y = CODE_w;
    public static final Integer CODE_z = CODE_s;
    public static final Integer TRANSFER_SUCCESS = CODE_x;

    public static final Integer CODE_B = TRANSFER_SUCCESS;
    public static final Integer CODE_C = CODE_y;
    public static final Integer CODE_D = CODE_z;
    public static final Integer CODE_E = CODE_d;
    public static final Integer CODE_F = CODE_C;
    public static final Integer CODE_G = CODE_D;
    public static final Integer CODE_H = CODE_B;
    public static final Integer TRANSFER_FAILED = CODE_F;
    public static final Integer CODE_J = CODE_H;
    public static final Integer CODE_K = TRANSFER_FAILED;
    public static final Integer CODE_L = CODE_K;
    public static final Integer CODE_M = CODE_J;
    public static final Integer CODE_N = CODE_r;
    public static final Integer CODE_O = CODE_G;
    public static final Integer CODE_P = CODE_M;

    public static final Integer CODE_Q = CODE_L;

    public static final Integer CODE_R = 10;
    public static final Integer CODE_S = 9;
    public static final Integer CODE_T = -10;
    public static final Integer CODE_U = -11;
    public static final Integer CODE_V = -12;

    public static final Integer CODE_W = CODE_P;
    public static final Integer CODE_X = CODE_W;
    public static final Integer CODE_Y = CODE_X;
    public static final Integer CODE_Z = CODE_Q;
    public static final Integer CODE_a0 = CODE_Y;
    public static final Integer CODE_b0 = CODE_Z;
    public static final Integer CODE_c0 = CODE_O;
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
    public static final Integer UNKNOWN_STATUS = CODE_v0;
    public static final Integer CHARGES_NOT_FOUND = CODE_E;
    public static final Integer LOW_BALANCE = CODE_e;

    public static final Integer CODE_z0 = UNKNOWN_STATUS;
    public static final Integer CODE_A0 = CHARGES_NOT_FOUND;
    public static final Integer CODE_B0 = LOW_BALANCE;
    public static final Integer CODE_C0 = CODE_g;
    public static final Integer CODE_D0 = -14;
}
