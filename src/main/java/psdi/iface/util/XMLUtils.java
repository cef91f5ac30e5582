/*
 * Converts between XML bytes and JDOM documents. Any parse or write failure is reported as an
 * iface badxml error carrying the underlying message.
 */
package psdi.iface.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class XMLUtils
{
   public static Document convertBytesToDocument(byte[] data) throws MXException
   {
      try
      {
         // Given a byte stream, the SAX parser takes the character encoding from the XML
         // declaration or the bytes themselves, so no charset is passed here.
         return new SAXBuilder().build(new ByteArrayInputStream(data));
      }
      catch (JDOMException | IOException e)
      {
         throw new MXApplicationException("iface", "badxml", new String[] { e.getMessage() }, e);
      }
   }

   public static byte[] convertDocumentToBytes(Document doc) throws MXException
   {
      try
      {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         // XMLOutputter's default format writes the document as UTF-8, with an XML declaration.
         new XMLOutputter().output(doc, out);
         return out.toByteArray();
      }
      catch (IOException e)
      {
         throw new MXApplicationException("iface", "badxml", new String[] { e.getMessage() }, e);
      }
   }
}
