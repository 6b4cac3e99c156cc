/*
 * Holds the order fields that PackageListActivity builds from a chosen package. The constructor
 * leaves payType null, so setPayType has to be called before the value is read for an order.
 */
package net.zaltatro.uuwifi.bean;

/**
 * 下单参数
 */
public class PayParameterBean {
    /**
     * Not set by the constructor; it stays null until setPayType.
     */
    private String payType;
    private String pkgId;
    private int amount;
    private String ordertype;
    private String dataDay;
    private String dsDate;
    private String deDate;

    /**
     * In PackageListActivity, amount is the package price (1000 per yuan), dataDay is the day
     * count as text, and dsDate and deDate are "yyyy-MM-dd" strings.
     */
    public PayParameterBean(String pkgId, int amount, String ordertype, String dataDay, String dsDate, String deDate) {
        this.pkgId = pkgId;
        this.amount = amount;
        this.ordertype = ordertype;
        this.dataDay = dataDay;
        this.dsDate = dsDate;
        this.deDate = deDate;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPkgId() {
        return pkgId;
    }

    public int getAmount() {
        return amount;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public String getDataDay() {
        return dataDay;
    }

    public String getDsDate() {
        return dsDate;
    }

    public String getDeDate() {
        return deDate;
    }
}
