#!/usr/bin/env bash
# Starts the program on this machine: MariaDB with the demo data (db.sh), the directory and CAS
# stand-ins (stubs/servers), then the web application in Jetty at app.url (http://localhost:8080/fwa).
# Usage: bash stubs/start.sh     (Ctrl-C stops Jetty and the stand-ins)
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
cd "$root"
settings="$root/001_fwa/src/main/resources/fwa.properties"

bash stubs/db.sh "" stubs/demo.sql
mvn -q -B install -DskipTests
mvn -q -B -f stubs/servers/pom.xml dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="stubs/servers/target/classes:$(cat stubs/servers/target/classpath.txt)"
java -cp "$cp" stubs.DirectoryStub "$settings" stubs/directory.ldif &
java -cp "$cp" stubs.CasStub "$settings" &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
echo "FWA : $(grep -E '^app.url=' "$settings" | cut -d= -f2-)/"
mvn -B -f 001_fwa/pom.xml jetty:run
