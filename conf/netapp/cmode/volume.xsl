<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- volume-get-iter: the record of volume volname of vserver, named by its instance uuid; node: its aggregate's home node -->
<xsl:param name="system"/>
<xsl:param name="vserver"/>
<xsl:param name="volname"/>
<xsl:param name="node"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/volume-attributes[volume-id-attributes/name = $volname and volume-id-attributes/owning-vserver-name = $vserver]">R:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="volume-id-attributes/instance-uuid"/>
a:name=<xsl:value-of select="volume-id-attributes/name"/>
a:vserver=<xsl:value-of select="$vserver"/>
a:node=<xsl:value-of select="$node"/>
a:aggregate=<xsl:value-of select="volume-id-attributes/containing-aggregate-name"/>
a:type=<xsl:value-of select="volume-id-attributes/type"/>
a:state=<xsl:value-of select="volume-state-attributes/state"/>
a:size=<xsl:value-of select="volume-space-attributes/size"/>
a:sizeUsed=<xsl:value-of select="volume-space-attributes/size-used"/>
a:sizeAvailable=<xsl:value-of select="volume-space-attributes/size-available"/>
a:filesTotal=<xsl:value-of select="volume-inode-attributes/files-total"/>
a:filesUsed=<xsl:value-of select="volume-inode-attributes/files-used"/>
r:naSystem#<xsl:value-of select="$system"/>
r:naVserver#<xsl:value-of select="$system"/>^<xsl:value-of select="$vserver"/>
r:naAggregate#<xsl:value-of select="$system"/>^<xsl:value-of select="volume-id-attributes/containing-aggregate-name"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
