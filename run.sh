#!/bin/sh
# Builds the MIDlet, starts the stand-in gallery server, then the MIDlet in MicroEmulator's window,
# its HTTP going through the stand-in by the JVM's proxy setting.
set -e
cd "$(dirname "$0")"
PORT="${GALLERY_PORT:-8088}"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" gallery.GalleryServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
  org.microemu.app.Main --resizableDevice 128 160 --appclassloader system unnamed.MainEngine
