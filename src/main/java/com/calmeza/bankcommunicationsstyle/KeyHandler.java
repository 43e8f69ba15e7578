/*
 * Turns key events from the keyboard view into edits and layout changes on the SecureKeyboard it
 * was built with. Shift and mode-change codes switch layouts through setMode, and delete and
 * character codes edit the shared textBuffer and the EditText together at the selection start. The
 * done codes call dismiss. The buffer always gets the real character, while the field gets that
 * character or an asterisk depending on showChars. onPress and onKey both set the key preview,
 * switching it off for special and digit codes and otherwise following previewEnabled.
 */
package com.calmeza.bankcommunicationsstyle;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

final class KeyHandler implements KeyboardView.OnKeyboardActionListener {
    
	final SecureKeyboard secureKeyboard;
	
	KeyHandler(SecureKeyboard keyboard) {
        this.secureKeyboard = keyboard;
    }

    /**
     * Runs before onKey and fixes the preview for the pressed key. Done, shift, the mode-change
     * codes, the listed space codes, delete and '0' to '9' switch it off, and any other code
     * follows previewEnabled. The last check switches it off again for KEYCODE_DONE and -3,
     * whichever branch ran.
     */
    public void onPress(int primaryCode)
    {        
    	if (primaryCode == Keyboard.KEYCODE_DONE
    			|| primaryCode == -44) {
			secureKeyboard.keyboardView.setPreviewEnabled(false);
    	}
    	else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
    		secureKeyboard.keyboardView.setPreviewEnabled(false);
    	}
    	else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == -3) {
    		secureKeyboard.keyboardView.setPreviewEnabled(false);
        	if (secureKeyboard.mode==KeyboardMode.ALP || secureKeyboard.mode==KeyboardMode.ALPCAP) {
        		secureKeyboard.keyboardView.setPreviewEnabled(false);
        	} else {
        		secureKeyboard.keyboardView.setPreviewEnabled(false);
        	}
    	}
    	else if (primaryCode == 32 || primaryCode == 321 || primaryCode == -100 // space
    			|| primaryCode == -101
    			|| primaryCode == -44
    			|| primaryCode == Keyboard.KEYCODE_DELETE
    			/* numbers */
    			|| primaryCode == '0'
    			|| primaryCode == '1'
    			|| primaryCode == '2'
    			|| primaryCode == '3'
    			|| primaryCode == '4'
    			|| primaryCode == '5'
    			|| primaryCode == '6'
    			|| primaryCode == '7'
    			|| primaryCode == '8'
    			|| primaryCode == '9') {
    		secureKeyboard.keyboardView.setPreviewEnabled(false);
    	}
    	else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == Keyboard.KEYCODE_DELETE) {
    		secureKeyboard.keyboardView.setPreviewEnabled(false);
    	}
        else {
        	if (secureKeyboard.previewEnabled) {
        		secureKeyboard.keyboardView.setPreviewEnabled(true);
        	} else {
        		secureKeyboard.keyboardView.setPreviewEnabled(false);
        	}
        }
        
    	if (primaryCode == Keyboard.KEYCODE_DONE
    			|| primaryCode == -3) {
			secureKeyboard.keyboardView.setPreviewEnabled(false);
    	}
    }

    public void onRelease(int primaryCode) {}

    /**
     * The text and selection start are read once, and every edit below uses that start as its
     * index, so the buffer and the field change at the same position.
     */
    public void onKey(int primaryCode, int[] keyCodes)
    {        
        Editable editable = secureKeyboard.editText.getText();
        int start = secureKeyboard.editText.getSelectionStart();
        if(primaryCode == Keyboard.KEYCODE_DONE) {
        	
            secureKeyboard.keyboardView.setPreviewEnabled(false);
            secureKeyboard.dismiss();
            
        } else if(primaryCode == Keyboard.KEYCODE_SHIFT) {
            // Shift flips within the current family: the letter modes swap and set shifted, and
            // the symbol modes swap and set moreSymbols. Any mode not matched above falls into the
            // last branch.
            if(secureKeyboard.mode == KeyboardMode.ALP){
            	
            	secureKeyboard.keyboardView.setPreviewEnabled(false);
            	secureKeyboard.setMode(KeyboardMode.ALPCAP);
            	secureKeyboard.shifted = true;
            	
            } else if(secureKeyboard.mode ==  KeyboardMode.ALPCAP){
            	
            	secureKeyboard.keyboardView.setPreviewEnabled(false);
            	// shifted is still true while setMode(ALP) runs, so shuffleLetters replays the
            	// stored shuffleOrder and lower case keeps the capitals' positions. Clearing it
            	// first would draw a new arrangement.
            	secureKeyboard.setMode(KeyboardMode.ALP);
            	secureKeyboard.shifted = false;
            	
			} else if(secureKeyboard.mode ==  KeyboardMode.DIGSYMBOL){
				
				secureKeyboard.keyboardView.setPreviewEnabled(false);
				secureKeyboard.setMode(KeyboardMode.DIGSYMBOLMORE);
				secureKeyboard.moreSymbols = true;
				
			} else { // DIGSYMBOLMORE
				
				secureKeyboard.keyboardView.setPreviewEnabled(false);
				secureKeyboard.setMode(KeyboardMode.DIGSYMBOL);
				secureKeyboard.moreSymbols = false;
				
			}
        }   
        else if (primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == -6 // handle backspace
        		) { 
        	secureKeyboard.keyboardView.setPreviewEnabled(false);
            if(editable!=null && editable.length() > 0) 
            {
            	// Removes the character before the cursor from the buffer and the field at one
            	// index, keeping them aligned; for example, buffer "abc" with start 2 becomes
            	// "ac". Nothing happens at start 0 or when either text is empty.
            	if (secureKeyboard.textBuffer!=null && start>0 && secureKeyboard.textBuffer.length()>0) {              		
            			secureKeyboard.textBuffer.delete(start - 1, start);
	              	  	editable.delete(start - 1, start);
              	 	}
            }
        }
        else if(primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == -3) { // switch between letters and digits
        	secureKeyboard.keyboardView.setPreviewEnabled(false);
        	// Entering the other family restores the page last used there: moreSymbols picks
        	// DIGSYMBOLMORE and shifted picks ALPCAP. Neither flag changes here, so the choice
        	// lasts until dismiss resets them.
        	if (secureKeyboard.mode==KeyboardMode.ALP || secureKeyboard.mode==KeyboardMode.ALPCAP) {
            	if (secureKeyboard.moreSymbols) {
            		secureKeyboard.keyboardView.setPreviewEnabled(false);
            		secureKeyboard.setMode(KeyboardMode.DIGSYMBOLMORE);
                } else {
                	secureKeyboard.keyboardView.setPreviewEnabled(false);
					secureKeyboard.setMode(KeyboardMode.DIGSYMBOL);
                }
        	} else {
        		if (secureKeyboard.shifted) {
        			secureKeyboard.keyboardView.setPreviewEnabled(false);
                	secureKeyboard.setMode(KeyboardMode.ALPCAP);
        		} else {
        			secureKeyboard.keyboardView.setPreviewEnabled(false);
                	secureKeyboard.setMode(KeyboardMode.ALP);
        		}
        	}
        }
        else if (primaryCode == 32 || primaryCode == -100) { // space
      	  	secureKeyboard.keyboardView.setPreviewEnabled(false);
        } 
        else if (primaryCode == -44 || primaryCode == -101) { // done keys close the keyboard
        	secureKeyboard.keyboardView.setPreviewEnabled(false);
        	secureKeyboard.dismiss();
        }
        else {
         
        	// digit keys never show a preview
        	if (primaryCode < '0' || primaryCode > '9') {
        		if (secureKeyboard.previewEnabled) {
        			secureKeyboard.keyboardView.setPreviewEnabled(true);
        		} else {
        			secureKeyboard.keyboardView.setPreviewEnabled(false);
        		}
        	} else {
        		secureKeyboard.keyboardView.setPreviewEnabled(false);
        	}
        	
        	if (primaryCode == -3) {
	           secureKeyboard.keyboardView.setPreviewEnabled(false);
	        }
        	else if (secureKeyboard.textBuffer!=null) {
        		// Input is skipped when the buffer holds exactly maxLength characters or the
        		// cursor lies past its end, where StringBuilder.insert would throw. The full test
        		// also needs a non-empty buffer, so a maxLength of 0 never blocks input.
        		if (secureKeyboard.textBuffer.length() == secureKeyboard.maxLength && secureKeyboard.textBuffer.length()!=0) {
        			// the buffer is full
        		} else if (start>secureKeyboard.textBuffer.length()) {
        			// the cursor is beyond the end of the buffer
        		}
        		else {
              	  	// The code is cast to a char and inserted at the same index in both texts. For
              	  	// example, with hidden input, buffer "ab", start 1 and key 'x', the buffer
              	  	// becomes "axb" and the field "***".
              	  	secureKeyboard.textBuffer.insert(start, Character.toString((char) primaryCode));
              	  	if (secureKeyboard.showChars)
              	  		editable.insert(start, Character.toString((char) primaryCode));
              	  	else
              	  		editable.insert(start, "*");
        		}
        	} 
      	} 
    }

    /**
     * The remaining listener callbacks do nothing.
     */
    public void onText(CharSequence text) {}
    public void swipeLeft() {}
    public void swipeRight() {}
    public void swipeDown() {}
    public void swipeUp() {}
}
