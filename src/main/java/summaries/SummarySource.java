/*
 * Computes summary text for a Preference; the tests expect "Not set".
 */
package summaries;

import androidx.preference.Preference;

public interface SummarySource {
   CharSequence load(Preference preference);
}
