package com.lanleria.android.imagecommon.database;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyXMLHandler extends DefaultHandler{

       
        public static SitesList sitesList = null;
        Boolean currentElement = false;
       
        String currentValue = null;

        public static SitesList getSitesList() {
                return sitesList;
        }
        public static void setSitesList(SitesList sitesList) {
               MyXMLHandler.sitesList = sitesList;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
               
                currentElement = true;
               
                if (localName.equals("maintag"))
                {
                   sitesList = new SitesList();
                }
                else if(localName.equals("item"))
                {
                	String attribute2 = attributes.getValue("prevId");
                    sitesList.setPrevId(attribute2);
                 
                     String attribute1 = attributes.getValue("URL");
                     sitesList.setURL(attribute1);
                       
                      String attribute3 = attributes.getValue("imgId");
                      sitesList.setImgId(attribute3);
                           
                      String attribute4 = attributes.getValue("downloadStatus");
                      sitesList.setDownloadStatus(attribute4);
                           
                      String attribute5 = attributes.getValue("title");
                      sitesList.setTitle(attribute5);
                      
                      
                      String attribute6 = attributes.getValue("isFree");
                      sitesList.setIsFree(attribute6);
                      
                      
                      String attribute7 = attributes.getValue("fromDatabaseVersion");
                      sitesList.setFromDatabaseVersion(attribute7);
                      
                      
                      String attribute8 = attributes.getValue("priority");
                      sitesList.setPriority(attribute8);
                     
                      
                      
                      String attribute9 = attributes.getValue("isUpdated");
                      sitesList.setIsUpdated(attribute9);              
                   
                }            
              
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        throws SAXException {

                currentElement = false;

                  if (localName.equalsIgnoreCase("parentTitle"))
                      sitesList.setParentTitle(currentValue);
                  else if (localName.equalsIgnoreCase("item")) {
                      sitesList.setItem(currentValue);
                  }
                                    
        }
       
        @Override
        public void characters(char[] ch, int start, int length)
        throws SAXException {
               
                // Only the first chunk of text after an opening tag is kept.
                if (currentElement) {
                        currentValue = new String(ch, start, length);
                        currentElement = false;
                }
                       
        }
}
