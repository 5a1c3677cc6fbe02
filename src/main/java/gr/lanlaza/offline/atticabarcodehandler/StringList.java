package gr.lanlaza.offline.atticabarcodehandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class that holds the application strings for all available languages.
 */
public class StringList {

    private ArrayList<CountryStringElement> languages = new ArrayList<CountryStringElement>();
    private HashMap<String, CountryStringElement> langMap = new HashMap<String, CountryStringElement>();
    private HashMap<String, String> elementMap = new HashMap<String, String>();

    /**
     * This method returns the languages list
     *
     * @return The languages list
     */
    public ArrayList<CountryStringElement> getLanguages() {
        return this.languages;
    }
    /**
     * This method sets the languages list
     *
     * @param sl
     */
    public void setLanguages(ArrayList<CountryStringElement> sl) {
        this.languages = sl;
    }
    /**
     * This method returns the langMap list
     *
     * @return The langMap list
     */
    public HashMap<String, CountryStringElement> getLangMap() {
        return this.langMap;
    }
    /**
     * This method sets the langMap list
     *
     * @param lm
     */
    public void setLangMap(HashMap<String, CountryStringElement> lm) {
        this.langMap = lm;
    }
    /**
     * This method returns the elementMap
     *
     * @return The elementMap
     */
    public HashMap<String, String> getElementMap() {return this.elementMap;}
    /**
     * This method set the elementMap
     *
     * @param em
     */
    public void setElementMap(HashMap<String, String> em) {this.elementMap = em;}

    /**
     * This method maps each language of the languages list by its code.
     */
    public void loadLanguages(){
        // Keys each language by its code; if two share a code, the later one in the list replaces
        // the earlier.
        for (Iterator<CountryStringElement> it = this.languages.iterator(); it.hasNext(); )
        {
            CountryStringElement countryElem = it.next();
            this.langMap.put(countryElem.getCode(), countryElem);
        }
    }

    /**
     * This method loads the strings of the given language into the elementMap.
     */
    public void setLanguage(String language){
        // An unknown code leaves elementMap unchanged. The new strings are put on top of the
        // current ones without clearing them, so any key the new language lacks keeps its previous
        // text.
        if(this.langMap.containsKey(language)){
            CountryStringElement countryEl = langMap.get(language);

            for (Iterator<StringElement> it = countryEl.getElements().iterator(); it.hasNext(); )
            {
                StringElement strElement = it.next();
                this.elementMap.put(strElement.getCode(), strElement.getValue());
            }
        }
    }

    /**
     * A missing key gives "" rather than null, so labels can be set from it directly.
     */
    public String get(String key){
        if(this.elementMap.containsKey(key)){
            return this.elementMap.get(key);
        }else
            return "";
    }

}
