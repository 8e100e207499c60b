package apistub;

/** The stand-in's answers for the wallet screens. */
class WalletRoutes {

    static void register(ApiStub stub) {
    }
}
