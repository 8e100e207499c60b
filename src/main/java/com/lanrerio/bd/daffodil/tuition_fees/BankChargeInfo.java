/*
 * Holds one bank's charge settings, kept as strings from the bank-list response, and computes what
 * a payer is charged for a given price. calculateTotal adds the fixed charge to the price and
 * applies the fee rule that serviceType selects. It then rounds the result up to the next cent.
 */
package com.lanrerio.bd.daffodil.tuition_fees;

public class BankChargeInfo {

    @SuppressWarnings("unused")
    private String id, logo, name, serviceCharge, serviceType, charge, paymentType;

    public BankChargeInfo( String id, String logo, String name, String serviceCharge,
                           String serviceType, String charge, String paymentType ) {
        this.id = id;
        this.logo = logo;
        this.name = name;
        this.serviceCharge = serviceCharge;
        this.serviceType = serviceType;
        this.charge = charge;
        this.paymentType = paymentType;
    }

    /**
     * Rounds up to a multiple of target: 12.341 with 0.01 gives ceil(1234.1) = 1235, times 0.01 =
     * 12.35.
     */
    private double roundUpTo( double number, double target ) {
        return ( Math.ceil( number / target ) * target );
    }

    /**
     * Returns y minus x, so the order of the arguments decides the sign.
     */
    public double difference(double x ,double y){
        return y - x;

    }

    /**
     * The price and both charge fields are parsed with Double.parseDouble, so a non-numeric value
     * throws NumberFormatException to the caller; a serviceType other than P, N or F leaves total
     * at 0.
     */
    public double calculateTotal( String price ) {
        double serviceCharge = Double.parseDouble( this.serviceCharge );
        double dcl = Double.parseDouble( this.charge );
        double amount = Double.parseDouble( price ) + dcl;
        double total = 0.0;
        if ( serviceType.equals( "P" ) ) {
            if (!paymentType.equals("dbbl")){
                // The percentage is grossed up so that the fee comes out of the total: amount 1000
                // with charge 2 gives 1000 * 100 / 98 = 1020.408..., which rounds up to 1020.41.
                total = ( amount ) * 100
                        / (( 100 - ( serviceCharge ) )) ;
            }else{
                // For dbbl the percentage is taken on the amount itself: 1000 at 2 gives 20, for a
                // total of 1020.
                serviceCharge = ((serviceCharge / 100) * amount);
                total = serviceCharge + amount;
            }
        } else if (serviceType.equals( "N" ) ) {
                // N adds the service charge as a flat sum.
                total = serviceCharge + amount;
        } else if(serviceType.equals( "F" )){
                // fixed fee chosen by the slab the charged amount falls into
                if ( 19 + amount > 0 && 19 + amount < 1001 ) {
                    // Slabs are tested in order and the first match wins: amount 500 gives 519
                    // here; amount 990 gives 1009, which fails this test, then 1015 in the next
                    // slab. An amount of -19 or less matches no slab, and the total stays 0.
                    total = 19 + amount;
                } else if ( 25 + amount > 1000 && 25 + amount < 2001 ) {
                    total = 25 + amount;
                } else if ( 42 + amount > 2000 && 42 + amount < 5001 ) {
                    total = 42 + amount;
                } else if ( 60 + amount > 5000 && 60 + amount < 10001 ) {
                    total = 60 + amount;
                } else if ( 75 + amount > 10000 && 75 + amount < 15001 ) {
                    total = 75 + amount;
                } else if ( 85 + amount > 15000 && 85 + amount < 20001 ) {
                    total = 85 + amount;
                } else if ( amount + 100 > 20000 ) {
                    total = amount + 100;
                }
        }
        // Round up to two decimal places
        return roundUpTo( total, 0.01 );
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getCharge() {
        return charge;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public String getName() {
        return name;
    }
}
