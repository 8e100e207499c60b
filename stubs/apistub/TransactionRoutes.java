package apistub;

/** The stand-in's answers for the transaction screens. */
class TransactionRoutes {

    static void register(ApiStub stub) {
    }
}
