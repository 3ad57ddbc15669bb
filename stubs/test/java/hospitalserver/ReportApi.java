package hospitalserver;

/** The replacement server's calls of one area (see HospitalServer). */
class ReportApi {

	static void register(HospitalServer s) {
	}
}
