#!/bin/sh
# Starts the web-service stand-in alone (HTTPS on 127.0.0.1:443, needs root); stops with Ctrl-C.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${TMPDIR:-/tmp}/web-service-stand-in
mkdir -p "$out"
javac -nowarn --release 11 -d "$out" $(find "$here/java" -name '*.java')
exec java -Dstub.dir="$here" -cp "$out" com.elnetro.osmitalia.stub.WebService
