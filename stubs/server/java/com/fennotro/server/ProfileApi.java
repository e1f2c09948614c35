/*
 * The server stand-in's profile endpoints.
 */
package com.fennotro.server;

class ProfileApi {

    static void register(ServerStandIn server) {
    }
}
