/*
 * Listens for first-time configuration events from the smart-config library and prints the stack
 * trace of any exception delivered with an event.
 */
package com.brirolor.phone.u9.gateway.ui;

import com.integrity_project.smartconfiglib.FirstTimeConfigListener;

public class CC3XApiManager implements FirstTimeConfigListener{
	
    public CC3XApiManager() {
    }
    
    @Override
    public void onFirstTimeConfigEvent(FtcEvent ftcEvent, Exception e) {
          if (e != null) {
                e.printStackTrace();
          }
          switch (ftcEvent){
          case FTC_ERROR:
                break;

          default:
                
         }
    }
 }
