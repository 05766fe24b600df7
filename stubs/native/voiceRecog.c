/* Stand-in for the sound Wi-Fi SDK native library voiceRecog: empty, so System.loadLibrary works on the JVM. */
