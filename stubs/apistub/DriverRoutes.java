package apistub;

/** The stand-in's answers for the driver screens. */
class DriverRoutes {

    static void register(ApiStub stub) {
    }
}
