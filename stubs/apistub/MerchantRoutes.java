package apistub;

/** The stand-in's answers for the merchant screens. */
class MerchantRoutes {

    static void register(ApiStub stub) {
    }
}
