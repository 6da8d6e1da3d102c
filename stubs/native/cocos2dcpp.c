/* Stand-in for the Cocos2d-x engine's native library (libcocos2dcpp.so): dnd loads it at class load;
   the engine's work is played by the Java stand-ins in stubs/java/org/cocos2dx/lib. */
void cocos2dcpp_stand_in(void) {}
