package apistub;

/** The stand-in's answers for the notice screens. */
class NoticeRoutes {

    static void register(ApiStub stub) {
    }
}
