#!/usr/bin/env bash
# Builds CRPD, starts the stand-ins of stubs/ and runs the web application on
# http://localhost:8080 (Jetty). Ctrl-C (or ending this script) stops the program and the stand-ins.
set -e
cd "$(dirname "$0")"
mvn -B -q install -DskipTests
mvn -B -q -f stubs/server/pom.xml exec:java &
standins=$!
mvn -B -f 004_webapp/pom.xml jetty:run "$@" &
jetty=$!
trap 'kill $standins $jetty 2>/dev/null' EXIT
trap 'exit 130' INT TERM
wait $jetty
