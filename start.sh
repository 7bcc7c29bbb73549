#!/usr/bin/env bash
# Starts the agent on this machine: the backend database (db/setup.sh), JacORB's naming and notification
# services, then com.talrivex.agent.Agent in its working folder target/agent (made from run/); stops the
# services it started when the Agent ends. Usage: bash start.sh [config.xml]
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
cd "$top"
bash db/setup.sh
[ -f target/classpath.txt ] && [ -d target/classes ] || mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="$top/target/classes:$(cat target/classpath.txt)"
work=$top/target/agent
mkdir -p "$work"
cp -r run/. "$work/"
cd "$work"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
if ! (exec 3<>/dev/tcp/127.0.0.1/2809) 2>/dev/null; then
    java -cp "$cp" -DOAPort=2809 -DOAIAddr=127.0.0.1 org.jacorb.naming.NameServer >log-naming.txt 2>&1 &
    pids+=($!)
    for _ in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/2809) 2>/dev/null && break; sleep 1; done
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/2810) 2>/dev/null; then
    java -cp "$cp" -DORBInitRef.NameService=corbaloc::127.0.0.1:2809/NameService -DOAIAddr=127.0.0.1 \
        org.jacorb.notification.ConsoleMain -registerName NotificationService -channels 3 -port 2810 >log-notify.txt 2>&1 &
    pids+=($!)
    for _ in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/2810) 2>/dev/null && break; sleep 1; done
fi
java -cp "$cp" com.talrivex.agent.Agent "$@"
