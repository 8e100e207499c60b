package apistub;

/** The stand-in's answers for the training screens. */
class TrainingRoutes {

    static void register(ApiStub stub) {
    }
}
