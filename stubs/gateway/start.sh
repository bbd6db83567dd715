#!/usr/bin/env bash
# Starts the program against the gateway stand-in (Gateway.java beside this file): socat makes a
# pseudo-terminal pair, COM1 for the program and GATEWAY for the stand-in, in the project folder;
# Main runs in the background with its log on the terminal; the stand-in runs in the foreground
# and reads commands. When the stand-in ends (Ctrl-D), Main and socat are ended too.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath
socat pty,raw,echo=0,link=COM1 pty,raw,echo=0,link=GATEWAY &
socat_pid=$!
main_pid=
trap 'kill $main_pid $socat_pid 2>/dev/null || true' EXIT
while [ ! -e COM1 ] || [ ! -e GATEWAY ]; do sleep 0.1; done
(sleep 1; exec java -Dgnu.io.rxtx.SerialPorts=COM1 -cp "target/classes:$(cat target/classpath)" \
    com.serotonin.viconics.Main) &
main_pid=$!
java -cp target/classes gateway.Gateway GATEWAY
