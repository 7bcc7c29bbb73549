#!/usr/bin/env bash
# Starts the agent on this machine: the backend database (db/setup.sh), JacORB's naming and notification
# services (corba.sh), the socket backend stand-in if the config takes alarm ids or alarms over the socket, then
# com.talrivex.agent.Agent in its working folder target/agent (made from run/); stops the services it started
# when the Agent ends. Usage: bash start.sh [config.xml]
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
cd "$top"
bash db/setup.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="$top/target/classes:$(cat target/classpath.txt)"
work=$top/target/agent
mkdir -p "$work"
cp -r run/. "$work/"
cd "$work"
pids=$(bash "$top/corba.sh")
if grep -Eqs '<(getAlarmIdFromSocket|initFromSocket)>true<' "${1:-config.xml}"; then
    java -cp "$cp" com.talrivex.stubs.SocketBackend "${1:-config.xml}" >sbk.out 2>&1 &
    pids="$pids $!"
fi
trap 'kill $pids 2>/dev/null || true' EXIT
java -cp "$cp" -DOAIAddr=127.0.0.1 com.talrivex.agent.Agent "$@"
