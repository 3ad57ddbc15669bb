package hospitalserver;

/** The replacement server's calls of one area (see HospitalServer). */
class BookingApi {

	static void register(HospitalServer s) {
	}
}
