/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 */
package standin;

class BrokerApi {

	static void register(StandinServer s) {
	}
}
