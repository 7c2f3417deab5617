/*
 * Holds an auto top-up setting for one phone number: amount, balance, events, options and a
 * payment string. It is filled either from a server AutoTopUpDto or from values the caller
 * supplies. The one-argument constructor leaves balance, events and options null until
 * fill(AutoTopUpDto) runs, which is why isLoaded exists. clear drops everything except the msisdn,
 * so the same object can be refilled for that number.
 */
package net.cytenix.alphacomm.data;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.AutopopupEventsDto;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Model class represents auto topup.<br>
 */
public class AutoTopUp implements Serializable {

  private BigDecimal mAmount;
  private AutopopupOptionsDto mOptions;
  private BigDecimal mBalance;
  private String mPayment;
  private String mMsisdn;
  private AutopopupEventsDto mEvents;

  /**
   * The threshold argument is stored as the amount. Balance, options and payment stay null, so
   * isLoaded is false until fill(AutoTopUpDto) supplies them.
   */
  public AutoTopUp(String msisdn, BigDecimal threshold, AutopopupEventsDto events) {
    mMsisdn = msisdn;
    mAmount = threshold;
    mEvents = events;
  }

  public AutoTopUp(String phoneNumber) {
    mMsisdn = phoneNumber;
  }

  public void setOptions(AutopopupOptionsDto options) {
    mOptions = options;
  }

  public void setPayment(String payment) {
    mPayment = payment;
  }

  public String getMsisdn() {
    return mMsisdn;
  }

  /**
   * Replaces a null amount with zero and stores it, so getPrice and other callers never get null.
   * After clear, the next call sets it to zero again.
   */
  public BigDecimal getAmount() {
    if (mAmount == null) {
      mAmount = BigDecimal.ZERO;
    }
    return mAmount;
  }

  public BigDecimal getPrice() {
    return Utils.amountToPrice(getAmount());
  }

  public AutopopupEventsDto getEvents() {
    return mEvents;
  }

  public AutopopupOptionsDto getOptions() {
    return mOptions;
  }

  public String getPayment() {
    return mPayment;
  }

  /**
   * True only when balance, events and options are all non-null. The amount is not checked because
   * getAmount defaults it.
   */
  public boolean isLoaded() {
    return (getBalance() != null && mEvents != null && mOptions != null);
  }

  public BigDecimal getBalance() {
    return mBalance;
  }

  /**
   * Options are rebuilt from the DTO's payment alias rather than taken as an object, and the
   * msisdn is left unchanged.
   */
  public void fill(AutoTopUpDto autoTopUp) {
    mAmount = autoTopUp.getAmount();
    mBalance = autoTopUp.getBalance();
    mEvents = autoTopUp.getEvents();
    mOptions = new AutopopupOptionsDto(autoTopUp.getPaymentAlias());
    mPayment = autoTopUp.getPayment();
  }

  public void fill(String msisdn, BigDecimal amount, AutopopupEventsDto events) {
    mMsisdn = msisdn;
    mAmount = amount;
    mEvents = events;
  }

  public void clear() {
    mAmount = null;
    mBalance = null;
    mEvents = null;
    mOptions = null;
    mPayment = null;
  }
}
