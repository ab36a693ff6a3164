/*
 * A SAX handler that fills a shared static SitesList while parsing XML. A maintag element starts a
 * fresh list, and each item element appends its attribute values to the parallel lists. When item
 * and parentTitle elements close, their text is appended. A flag set on each start tag lets
 * characters() capture text that endElement then stores. Because sitesList is static, each new
 * maintag replaces the list that every caller of getSitesList() sees.
 */
package com.lanleria.android.imagecommon.database;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyXMLHandler extends DefaultHandler{

       
        /**
         * Must be non-null before the first item or parentTitle element, either through
         * setSitesList or an earlier maintag; otherwise the setters throw NullPointerException.
         */
        public static SitesList sitesList = null;
        Boolean currentElement = false;
       
        /**
         * Never reset between elements, so it holds the most recently captured text, which
         * endElement reads.
         */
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
               
                // Tag names are matched case-sensitively here but case-insensitively in
                // endElement.
                if (localName.equals("maintag"))
                {
                   sitesList = new SitesList();
                }
                else if(localName.equals("item"))
                {
                	// Attributes.getValue returns null for a missing attribute, and that null is
                	// still appended. Each attribute list therefore grows by one per item, so
                	// index i names the same item in all of them.
                	String prevId = attributes.getValue("prevId");
                    sitesList.setPrevId(prevId);
                 
                     String url = attributes.getValue("URL");
                     sitesList.setURL(url);
                       
                      String imgId = attributes.getValue("imgId");
                      sitesList.setImgId(imgId);
                           
                      String downloadStatus = attributes.getValue("downloadStatus");
                      sitesList.setDownloadStatus(downloadStatus);
                           
                      String title = attributes.getValue("title");
                      sitesList.setTitle(title);
                      
                      
                      String isFree = attributes.getValue("isFree");
                      sitesList.setIsFree(isFree);
                      
                      
                      String fromDatabaseVersion = attributes.getValue("fromDatabaseVersion");
                      sitesList.setFromDatabaseVersion(fromDatabaseVersion);
                      
                      
                      String priority = attributes.getValue("priority");
                      sitesList.setPriority(priority);
                     
                      
                      
                      String isUpdated = attributes.getValue("isUpdated");
                      sitesList.setIsUpdated(isUpdated);              
                   
                }            
              
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        throws SAXException {

                currentElement = false;

                  // parentTitle text goes into its own list, which grows per parentTitle element
                  // rather than per item.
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
                        // SAX may split one text node across several calls; clearing the flag
                        // keeps only the first piece.
                        currentValue = new String(ch, start, length);
                        currentElement = false;
                }
                       
        }
}
