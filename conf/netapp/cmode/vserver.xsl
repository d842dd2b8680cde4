<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- vserver-get-iter: the record of the data vserver named vserver; uuid: its node's uuid -->
<xsl:param name="system"/>
<xsl:param name="vserver"/>
<xsl:param name="uuid"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/vserver-info[vserver-name = $vserver]">R:naVserver#<xsl:value-of select="$system"/>^<xsl:value-of select="vserver-name"/>
a:name=<xsl:value-of select="vserver-name"/>
a:uuid=<xsl:value-of select="uuid"/>
a:type=<xsl:value-of select="vserver-type"/>
a:state=<xsl:value-of select="state"/>
a:rootVolume=<xsl:value-of select="root-volume"/>
a:rootVolumeAggregate=<xsl:value-of select="root-volume-aggregate"/>
a:securityStyle=<xsl:value-of select="root-volume-security-style"/>
a:protocols=<xsl:for-each select="allowed-protocols/protocol"><xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="."/></xsl:for-each>
r:naSystem#<xsl:value-of select="$system"/>
r:naNode#<xsl:value-of select="$system"/>^<xsl:value-of select="$uuid"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
