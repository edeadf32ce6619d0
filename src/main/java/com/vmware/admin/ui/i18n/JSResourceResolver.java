/*
 * Chooses the localized JavaScript resource file name for a request's locale. geti18NFile builds
 * candidate locales from most to least specific, findResourceFileFor probes the application
 * directory on disk for each, and the result is cached per locale string. When nothing matches,
 * the English file name is returned.
 */
package com.vmware.admin.ui.i18n;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class JSResourceResolver {
    private static final String I18N_FILE_SUFFIX = ".js";
    private static final String DEFAULT_LOCALE = "en";
    private static final String I18N_FILE_SEPARATOR = "-";
    /**
     * Maps locale.toString() to the chosen file name and is safe to share across requests; entries
     * are never removed, so a file added after a locale's first lookup is not picked up.
     */
    private Map<String, String> cachedResources = new ConcurrentHashMap<String, String>();
    private String i18nBaseDirectory = "common" + File.separator + "i18n";
    private String i18nFilePrefix = "resources-locale_";

    public JSResourceResolver(String resPath, String resFile) {
      if (resPath != null) {
        i18nBaseDirectory = resPath.replace("/",File.separator);
      }
      i18nFilePrefix = resFile;
    }

    /**
     * Resolves the i18n resource file  for the current local of the request
     */
    public String geti18NFile(HttpServletRequest request) {
        Locale locale = request.getLocale();
        String appRoot = request.getSession().getServletContext().getRealPath("/");
        List<Locale> locales = getPossibleLocales(locale);
        // Starts as the English name, which is returned as is when the base directory has been set
        // to null; that path skips the cache entirely.
        String i18nJsFileName = getI18nFilePrefix() + DEFAULT_LOCALE + I18N_FILE_SUFFIX;
        if (getI18nBaseDirectory() != null) {
            if (cachedResources.containsKey(locale.toString())) {
                i18nJsFileName = cachedResources.get(locale.toString());
            } else {
                i18nJsFileName = findResourceFileFor(getI18nBaseDirectory(), appRoot, locales);
                cachedResources.put(locale.toString(), i18nJsFileName);
            }
        }
        return i18nJsFileName;
    }

    private String findResourceFileFor(String i18nDirectory, String appRoot, List<Locale> locales) {
        for(Locale eachLocale : locales) {
            File i18nDir = new File(appRoot, i18nDirectory);

            // First try uses the locale's own string, e.g. fr_FR gives prefix plus "fr_FR.js".
            String i18nJsFileName = getI18nFilePrefix() + eachLocale.toString() + I18N_FILE_SUFFIX;
            if (new File(i18nDir, i18nJsFileName).exists()) {
                return i18nJsFileName;
            } else {
                // Also try the language with a lower-case country code, separated by a dash.
                i18nJsFileName = getI18nFilePrefix() + eachLocale.getLanguage()
                        + (eachLocale.getCountry() == null && !"".equals(eachLocale.getCountry()) ? "" : I18N_FILE_SEPARATOR + eachLocale.getCountry().toLowerCase())
                        + I18N_FILE_SUFFIX;
                // Second try for fr_FR is prefix plus "fr-fr.js"; a miss moves on to the next,
                // less specific candidate.
                if (new File(i18nDir, i18nJsFileName).exists()) {
                    return i18nJsFileName;
                }
                continue;
            }
        }

        // Reached when no candidate exists on disk, including when the candidate list is empty.
        return getI18nFilePrefix() + DEFAULT_LOCALE + I18N_FILE_SUFFIX;
    }

    private static List<Locale> getPossibleLocales(Locale locale) {
      List<Locale> locales = new ArrayList<Locale>();

      String language = locale.getLanguage();
      String country = locale.getCountry();
      String variant = locale.getVariant();

      // Order matters: full locale with variant, then language plus country, then bare language,
      // so the first file found is the most specific one.
      if (!variant.isEmpty()) {
          locales.add(locale);
      }

      if (!country.isEmpty()) {
          locales.add(new Locale(language, country));
      }

      if (!language.isEmpty()) {
          if(language.equalsIgnoreCase("zh")){
              // Plain "zh" is only a fallback when neither country nor variant is given
              if(country.equalsIgnoreCase("HK") || country.equalsIgnoreCase("MO") || country.equalsIgnoreCase("SG") 
              		|| country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW")){
            	  // These Chinese regions never get a bare zh candidate, e.g. zh_TW yields only
            	  // [zh_TW] and falls back to English if that file is missing.
            	  return locales;
              } else if(country.isEmpty() && variant.isEmpty()){
                  // Any other zh locale gets a bare zh candidate only when it has neither country
                  // nor variant.
                  locales.add(new Locale(language));
              }
          }
          else{
              locales.add(new Locale(language));
          }
      }

      return locales;
  }

  public String getI18nBaseDirectory() {
  	return i18nBaseDirectory;
  }

  public void setI18nBaseDirectory(String i18nBaseDirectory) {
  	this.i18nBaseDirectory = i18nBaseDirectory;
  }

  public String getI18nFilePrefix() {
  	return i18nFilePrefix;
  }

  public void setI18nFilePrefix(String i18nFilePrefix) {
  	this.i18nFilePrefix = i18nFilePrefix;
  }
}
