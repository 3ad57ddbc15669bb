package hospitalserver;

/** The replacement server's calls of one area (see HospitalServer). */
class ConsultApi {

	static void register(HospitalServer s) {
	}
}
