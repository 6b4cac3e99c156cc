package net.zaltatro.uuwifi;

public class PayConstants {

    public enum PayMethod {
        PAY_ACCOUNT, PAY_WX, PAY_ALI
    }

    public enum OrderType {
        ORDER_BAL, ORDER_PKG, ORDER_RENT
    }
}
