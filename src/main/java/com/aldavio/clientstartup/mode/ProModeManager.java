/*
 * Detects PRO mode by asking a local COM component for the user's entitlement when no username or
 * password was supplied. isPro calls the private entitlement fetch, which runs the COM request and
 * passes a successful JSON reply to parseEntitlementJson. On a match, isPro rewrites the caller's
 * properties map and stores the entitlement in the shared manager singleton for later reads. Every
 * failure, whether from COM or elsewhere, ends in false rather than an exception.
 */
package com.aldavio.clientstartup.mode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jacob.com.ComException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.aldavio.clientstartup.factset.FactSetEntitlement;
import com.aldavio.clientstartup.factset.FactSetEntitlementManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProModeManager {
	
	/**
	 * COM class identifier passed to the Dispatch constructor that creates the request executor.
	 */
	private static String CLSID = "clsid:{10cd9296-4e9c-499f-8449-0f7c86470a9d}";
    
     public static boolean isPro(Map<String,String> propertiesMap) throws Exception {
         try {
             // The COM lookup runs only when both USERNAME and PASSWORD are blank or missing; if
             // either credential is supplied, the lookup is skipped and the result is false.
             if (!ModeManager.isNotNullNotEmptyString(propertiesMap.get("USERNAME")) && !ModeManager.isNotNullNotEmptyString(propertiesMap.get("PASSWORD"))) {
                 FactSetEntitlement entitlement = getFactSetEntitlement();
                 // Qualifies when the trimmed user name ends with "-FDS" or the access list
                 // contains the "00PWP" code. A match writes that user name into the map, clears
                 // PASSWORD, and forces hidden login fields with a fixed title and splash screen.
                 if (entitlement != null && (entitlement.getUserName().trim().endsWith("-FDS") || entitlement.getAccessList().contains("00PWP"))) {
                     propertiesMap.put("USERNAME", entitlement.getUserName());
                     propertiesMap.put("PASSWORD", null);
                     propertiesMap.put("HIDE_LOGIN_FIELDS", "true");
                     propertiesMap.put("TITLE", "FactSet EMS");
                     propertiesMap.put("SPLASHSCREEN", "images/login_dialog_factset_ems.png");
                     FactSetEntitlementManager.getInstance().setFactSetEntitlement(entitlement);
                     return true;
                 }
             }
             return false;
         } catch (ComException e) {
             System.out.println("[INFO] COM not found: " + e.getMessage());
             return false;
         } catch (Throwable e) {
             System.out.println("Encountered some other exception while processing the COM object");
             e.printStackTrace();
             return false;
         }
     }
    
     private static FactSetEntitlement getFactSetEntitlement() {
         // The calls run in order: create the request, disable cached responses, execute, read the
         // body and status from the response, and then release the COM thread.
         Dispatch executor = new Dispatch(CLSID);
         Dispatch request = Dispatch.call(executor, "createRequest", new Object[]{"FDSAdmin", ""}).toDispatch();
         Dispatch.call(request, "disallowCachedResponse");
         Dispatch response = Dispatch.call(executor, "execute", new Object[]{request}).toDispatch();
         String jsonResult = Dispatch.call(response, "dataAsString").toString();
         boolean success = Dispatch.call(response, "requestSucceeded").changeType(Variant.VariantBoolean).getBoolean();
         int statusCode = Dispatch.call(response, "statusCode").changeType(Variant.VariantInt).getInt();
         String statusText = Dispatch.call(response, "statusText").changeType(Variant.VariantString).getString();
         ComThread.Release();
         // Only a request that succeeded with status 200 and a non-blank body is parsed; anything
         // else logs the status and returns null.
         if (success && statusCode == 200 && ModeManager.isNotNullNotEmptyString(jsonResult)) {
             return parseEntitlementJson(jsonResult);
         } else {
             System.out.println("Status Code: " + statusCode);
             System.out.println("Status Text: " + statusText);
             System.out.println("Request Succeeded: " + success);
         	return null;
         }	
     }
    
     /**
      * Expects a JSON object keyed by user name and reads only its first entry. For example,
      * {"abc-FDS": {...}} yields an entitlement whose fields come from the value and whose user
      * name is "abc-FDS"; an empty object gives null.
      */
     private static FactSetEntitlement parseEntitlementJson(String json) {
         Gson gson = new Gson();
         JsonParser jsonParser = new JsonParser();
         JsonElement element = jsonParser.parse(json);
         JsonObject entitlementJsonObj = element.getAsJsonObject();
         Set<Map.Entry<String, JsonElement>> entries = entitlementJsonObj.entrySet();
         FactSetEntitlement entitlement = null;
         Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
         if (iterator.hasNext()) {
             Map.Entry<String, JsonElement> entry = iterator.next();
             entitlement = gson.fromJson(entry.getValue(), FactSetEntitlement.class);
             entitlement.setUserName(entry.getKey());
         }
         return entitlement;
     }
    
}
