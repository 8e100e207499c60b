package apistub;

/** The stand-in's answers for the services screens. */
class ServicesRoutes {

    static void register(ApiStub stub) {
    }
}
