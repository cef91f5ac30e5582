/*
 * Wraps a servlet response so that bytes written through either the output stream or the writer
 * land in one in-memory buffer instead of the real response.
 */
package psdi.iface.servlet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps what the chain writes, through the stream or the writer, for getData().
 */
public class WSDLResponseWrapper extends HttpServletResponseWrapper
{
   private final ByteArrayOutputStream data   = new ByteArrayOutputStream();

   /**
    * The writer encodes text as UTF-8 into the same buffer. Its characters only reach that buffer
    * when the writer is flushed, so mixed stream and writer output may not keep call order.
    */
   private final PrintWriter           writer = new PrintWriter(new OutputStreamWriter(data, StandardCharsets.UTF_8));

   public WSDLResponseWrapper(HttpServletResponse response)
   {
      super(response);
   }

   public ServletOutputStream getOutputStream()
   {
      // Each call returns a new stream, but every one writes to the same buffer. isReady is always
      // true and the listener is ignored, because a write to memory never blocks.
      return new ServletOutputStream()
      {
         public void write(int b)
         {
            data.write(b);
         }

         public boolean isReady()
         {
            return true;
         }

         public void setWriteListener(WriteListener listener)
         {
         }
      };
   }

   public PrintWriter getWriter()
   {
      return writer;
   }

   public byte[] getData()
   {
      // Flushing pushes characters still held by the writer into data. Without it, text written
      // through getWriter could be missing from the result.
      writer.flush();
      return data.toByteArray();
   }
}
