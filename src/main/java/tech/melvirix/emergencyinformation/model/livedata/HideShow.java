package tech.melvirix.emergencyinformation.model.livedata;

/**
 * Posted after the dashboard settings change, so the screens that show them reload.
 */
public class HideShow {
}
