package hospitalserver;

/** The replacement server's calls of one area (see HospitalServer). */
class PayApi {

	static void register(HospitalServer s) {
	}
}
