#!/usr/bin/env bash
# Starts JacORB's naming service (127.0.0.1:2809, corbaloc::127.0.0.1:2809/NameService) and notification
# service (127.0.0.1:2810, registered as NotificationService, channels 0-2) unless they already listen.
# Needs target/classpath.txt (mvn dependency:build-classpath). Prints the pids it started.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
cp="$top/target/classes:$(cat "$top/target/classpath.txt")"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() { for _ in $(seq 30); do up "$1" && return; sleep 1; done; echo "port $1 did not open" >&2; exit 1; }
mkdir -p "$top/target/corba" && cd "$top/target/corba"
if ! up 2809; then
    java -cp "$cp" -DOAPort=2809 -DOAIAddr=127.0.0.1 org.jacorb.naming.NameServer >naming.log 2>&1 &
    echo $!
    wait_up 2809
fi
if ! up 2810; then
    java -cp "$cp" -DORBInitRef.NameService=corbaloc::127.0.0.1:2809/NameService -DOAIAddr=127.0.0.1 \
        org.jacorb.notification.ConsoleMain -registerName NotificationService -channels 3 -port 2810 >notify.log 2>&1 &
    echo $!
    wait_up 2810
fi
