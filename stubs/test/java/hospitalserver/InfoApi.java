package hospitalserver;

/** The replacement server's calls of one area (see HospitalServer). */
class InfoApi {

	static void register(HospitalServer s) {
	}
}
