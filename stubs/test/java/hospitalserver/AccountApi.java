package hospitalserver;

/** The replacement server's calls of one area (see HospitalServer). */
class AccountApi {

	static void register(HospitalServer s) {
	}
}
