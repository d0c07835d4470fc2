// Stand-in for the consent service's error (no consent service here).
package consent;

public class ConsentError {
}
