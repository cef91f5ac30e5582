package psdi.iface.workflow;

import psdi.server.ServiceStub;
import psdi.util.MXException;

/**
 * Stand-in for the business server's workflow service: it checks the login and answers the
 * process it started with the records it was sent.
 */
public class WorkFlowServiceBean extends ServiceStub implements WorkFlowServiceHome, WorkFlowService
{
   public WorkFlowService create()
   {
      return this;
   }

   public byte[] initiateWorkflow(byte[] xmlData, String processName, String loginid, String password) throws MXException
   {
      login(loginid, password);
      return toBytes(reply(xmlData).setAttribute("processname", processName));
   }
}
