/**
 * Stand-in for the portal's Language: the locales named by the locales.enabled
 * property.
 */

package as.asac.newsletter.host;

import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.kernel.util.PropsUtil;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class LanguageStandIn {

	public LanguageStandIn() {
		for (String languageId :
				PropsUtil.getArray(PropsKeys.LOCALES_ENABLED)) {

			_locales.add(LocaleUtil.fromLanguageId(languageId, false));
		}
	}

	/**
	 * Unlike the portal, this set is the same for every company, read once from locales.enabled.
	 */
	public Set<Locale> getAvailableLocales() {
		return _locales;
	}

	public boolean isDuplicateLanguageCode(String languageCode) {
		int count = 0;

		for (Locale locale : _locales) {
			if (languageCode.equals(locale.getLanguage())) {
				count++;
			}
		}

		if (count > 1) {
			return true;
		}

		return false;
	}

	public boolean isAvailableLocale(Locale locale) {
		return _locales.contains(locale);
	}

	private final Set<Locale> _locales = new LinkedHashSet<>();

}
