/*
 * The server stand-in's member endpoints.
 */
package com.fennotro.server;

class MembersApi {

    static void register(ServerStandIn server) {
    }
}
