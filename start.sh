#!/usr/bin/env bash
# Starts the stand-in Paper server (stubs/) in run/ with the built plug-in jar, and the Modrinth
# stand-in on 127.0.0.1:8765 serving run/updates/, which the plug-in's update check is pointed at.
set -e
cd "$(dirname "$0")"
server=stubs/target/paper-stand-in-1.0-server.jar
mkdir -p run/updates
java -cp "$server" standin.ModrinthStandIn run/updates 8765 &
modrinth=$!
trap 'kill $modrinth' EXIT
cd run
java -Drecipecrafter.updateApi=http://127.0.0.1:8765/v2/project/GTAuSVS6/version -jar "../$server" ../target/RecipeCrafter-1.0.0.jar
