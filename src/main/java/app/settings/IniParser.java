/*
 * Parses INI-style text into named sections of key/value pairs, which getValue then reads. Lines
 * are trimmed, key/value lines before the first section header are skipped, and other lines are
 * ignored.
 */
package app.settings;

import java.util.HashMap;
import java.util.Properties;

public final class IniParser {
  public final HashMap<String, Properties> sections = new HashMap<>();
  public transient Properties currentSection;

  public IniParser(String source){

    String[] strs = source.replace("\r","").split("\n");

    for (int i = 0; i < strs.length; i++) {
      String line=strs[i].trim();
      // a "[name]" line opens a new section; key=value lines fill the current one
      if(line.matches("\\[.*]")){
        String secName=line.replaceFirst("\\[(.*)]","$1");
        currentSection=new Properties();
        // A repeated section name replaces the earlier section.
        sections.put(secName,currentSection);
      }else if(line.matches(".*=.*")&&currentSection!=null){
        // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c"; the key and value are
        // not trimmed.
        int eq = line.indexOf('=');
        String name=line.substring(0,eq);
        String value=line.substring(eq+1);
        currentSection.setProperty(name,value);
      }
    }
  }

  public final String getValue(String section, String name) {
    Properties p=sections.get(section);

    if(p==null){
      return "";
    }else {
      // A missing key in an existing section gives the Properties lookup's null, unlike the "" for
      // a missing section.
      return p.getProperty(name);
    }
  }

}
