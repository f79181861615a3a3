package tech.melvirix.emergencyinformation.ui;

/**
 * The main screen.
 */
public class MainActivity extends MasterActivity {
}
