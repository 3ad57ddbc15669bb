package hospitalserver;

/** The replacement server's calls of one area (see HospitalServer). */
class RecordApi {

	static void register(HospitalServer s) {
	}
}
