package apistub;

/** The stand-in's answers for the fees screens. */
class FeesRoutes {

    static void register(ApiStub stub) {
    }
}
