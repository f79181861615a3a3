package tech.melvirix.emergencyinformation.model.livedata;

/**
 * Posted when the user picks another tab, so the secrets tab locks again.
 */
public class TabClick {
}
