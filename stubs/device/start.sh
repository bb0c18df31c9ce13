#!/bin/sh
# Stand-in for the Wi-Fi camera device: runs device.py in a network namespace of its own (the app
# binds UDP 19998 on every address), joined to this machine by a veth pair with one address at
# each end (this machine's own network may use the rest of 192.0.2.0/24). Run as root; type the
# device's buttons; end of input, "quit" or Ctrl-C stops it and removes the namespace.
NS=care-dev
ip netns add $NS || exit 1
ip link add care-app type veth peer name care-dev0 netns $NS
ip addr add 192.0.2.253 peer 192.0.2.254 dev care-app
ip link set care-app up
ip -n $NS addr add 192.0.2.254 peer 192.0.2.253 dev care-dev0
ip -n $NS link set care-dev0 up
ip -n $NS link set lo up
echo cl480.ip=192.0.2.254
exec 3<&0
ip netns exec $NS /usr/bin/python3 "$(dirname "$0")/device.py" <&3 &
PID=$!
trap 'kill $PID 2>/dev/null' INT TERM
wait $PID
wait $PID 2>/dev/null
ip link del care-app
ip netns del $NS
